package com.fenvitix.api.achievement;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * Result of an achievement call (unlock 2701, increment 2702, show 2703) on a platform.
 */
public class INTLAchievementResult extends INTLResult {
    @JsonProp("platform")
    public String platform_;

    @JsonProp("seq_id")
    public String seq_id_;

    public INTLAchievementResult() {
    }
}
