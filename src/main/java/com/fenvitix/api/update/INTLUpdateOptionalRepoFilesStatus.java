/*
 * Holds a status record for a set of optional repository files: a path, a total and a valid file
 * count, and a size still to download, each tied to a JSON key by @JsonProp. The constructor sets
 * all four fields, and toString returns their JSON form.
 */
package com.fenvitix.api.update;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

public class INTLUpdateOptionalRepoFilesStatus extends JsonSerializable {
    @JsonProp("file_path")
    public String file_path_;

    @JsonProp("total_file_num")
    public int total_file_num_;

    @JsonProp("valid_file_num")
    public int valid_file_num_;

    @JsonProp("need_download_size")
    public long need_download_size_;

    public INTLUpdateOptionalRepoFilesStatus(String file_path, int total_file_num, int valid_file_num, long need_download_size) {
        this.file_path_ = file_path;
        this.total_file_num_ = total_file_num;
        this.valid_file_num_ = valid_file_num;
        this.need_download_size_ = need_download_size;
    }

    @Override
    public String toString() {
        // If serialization throws, the stack trace is printed and an empty string is returned, so
        // toString itself never throws.
        try {
            return this.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
