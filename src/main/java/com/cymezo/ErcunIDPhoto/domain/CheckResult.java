package com.cymezo.ErcunIDPhoto.domain;

import java.io.Serializable;
import java.util.List;

/** The photo check's verdict per rule: 1 passes, anything else fails, null not checked. */
public class CheckResult implements Serializable {
    private static final long serialVersionUID = 5L;
    private Integer px_and_mm;
    private Integer file_size;
    private Integer ppi;
    private Integer photo_format;
    private Integer background_color;
    /** The face and pose rules of the spec, each with its verdict. */
    private List<Item> spec_result;

    public Integer getPx_and_mm() { return px_and_mm; }

    public Integer getFile_size() { return file_size; }

    public Integer getPpi() { return ppi; }

    public Integer getPhoto_format() { return photo_format; }

    public Integer getBackground_color() { return background_color; }

    public List<Item> getSpec_result() { return spec_result; }

    /** One rule (e.g. 免冠) and its verdict, 1 passing. */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 7L;
        private String key;
        private Integer value;

        public String getKey() { return key; }

        public Integer getValue() { return value; }
    }
}
