package com.cymezo.ErcunIDPhoto.domain;

import java.io.Serializable;

/** The photo check's verdict per rule: 1 passes, anything else fails, null not checked. */
public class CheckResult implements Serializable {
    private static final long serialVersionUID = 5L;
    private Integer px_and_mm;
    private Integer file_size;
    private Integer ppi;
    private Integer photo_format;
    private Integer background_color;

    public Integer getPx_and_mm() { return px_and_mm; }

    public Integer getFile_size() { return file_size; }

    public Integer getPpi() { return ppi; }

    public Integer getPhoto_format() { return photo_format; }

    public Integer getBackground_color() { return background_color; }
}
