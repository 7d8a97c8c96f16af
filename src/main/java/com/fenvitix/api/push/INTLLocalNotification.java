/*
 * Holds the settings of one local notification as public fields, each tagged with a JSON key
 * through @JsonProp. An instance is built from a JSONObject or a JSON string by handing either one
 * to JsonSerializable.
 */
package com.fenvitix.api.push;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 Android 本地推送设置字段
 */
public class INTLLocalNotification extends JsonSerializable {

    /**
     * JSON keys are camelCase without the trailing underscore the Java fields carry. Renaming a
     * field leaves its key unchanged, while editing the annotation changes the key the field maps
     * to.
     */
    @JsonProp("notificationID")
    public int notificationID_;

    @JsonProp("actionType")
    public int actionType_;

    @JsonProp("soundEnabled")
    public int soundEnabled_;

    @JsonProp("lights")
    public int lights_;

    @JsonProp("vibrate")
    public int vibrate_;

    /**
     * Only fireTime_ is a long; every other numeric setting here is an int.
     */
    @JsonProp("fireTime")
    public long fireTime_;

    @JsonProp("title")
    public String title_;

    @JsonProp("content")
    public String content_;

    @JsonProp("tickerText")
    public String tickerText_;

    @JsonProp("actionParameter")
    public String actionParameter_;

    @JsonProp("ringUri")
    public String ringUri_;

    @JsonProp("smallIcon")
    public String smallIcon_;

    public INTLLocalNotification() {
    }

    public INTLLocalNotification(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLLocalNotification(String json_str) throws JSONException {
        super(json_str);
    }

    /**
     * Strings are wrapped in single quotes and numbers are printed bare. A null string field
     * prints as null, as Java string concatenation does.
     */
    @Override
    public String toString() {
        return "INTLLocalNotification{" +
                "notificationID_=" + notificationID_ +
                ", actionType_=" + actionType_ +
                ", soundEnabled_=" + soundEnabled_ +
                ", lights_=" + lights_ +
                ", vibrate_=" + vibrate_ +
                ", fireTime_=" + fireTime_ +
                ", title_='" + title_ + '\'' +
                ", content_='" + content_ + '\'' +
                ", tickerText_='" + tickerText_ + '\'' +
                ", actionParameter_='" + actionParameter_ + '\'' +
                ", ringUri_='" + ringUri_ + '\'' +
                ", smallIcon_='" + smallIcon_ + '\'' +
                '}';
    }
}
