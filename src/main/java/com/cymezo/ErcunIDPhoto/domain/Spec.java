/*
 * Carries one photo spec from the backend with every size and limit kept as the String it arrived
 * as, so whoever reads width_px, file_size_min and the like must parse it and handle a null or
 * non-numeric value. Being Serializable, a Spec can be put whole into an Intent extra or a Bundle.
 */
package com.cymezo.ErcunIDPhoto.domain;

import java.io.Serializable;
import java.util.List;

/** A photo spec as the older screens read it from the backend. */
public class Spec implements Serializable {
    /**
     * Changing this number makes Spec objects serialized before the change fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 6L;
    private String spec_id;
    private String name;
    /**
     * Pixel and millimetre sizes come in pairs: width_px with height_px and width_mm with
     * height_mm.
     */
    private String width_px;
    private String height_px;
    private String width_mm;
    private String height_mm;
    private String size_options;
    private String ppi;
    private String file_size_min;
    private String file_size_max;
    private String photo_format;
    private String background_color;
    /** The photo requirements (bare head, facing forward, ...). */
    private List<String> options;

    public String getSpec_id() { return spec_id; }

    public String getName() { return name; }

    public String getWidth_px() { return width_px; }

    public String getHeight_px() { return height_px; }

    public String getWidth_mm() { return width_mm; }

    public String getHeight_mm() { return height_mm; }

    public String getSize_options() { return size_options; }

    public String getPpi() { return ppi; }

    public String getFile_size_min() { return file_size_min; }

    public String getFile_size_max() { return file_size_max; }

    public String getPhoto_format() { return photo_format; }

    public String getBackground_color() { return background_color; }

    public List<String> getOptions() { return options; }
}
