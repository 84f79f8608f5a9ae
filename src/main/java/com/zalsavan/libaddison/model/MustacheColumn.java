/*
 * Gson-shaped column definition for a table; columns nests child columns of the same type.
 */
package com.zalsavan.libaddison.model;

import java.util.List;

public class MustacheColumn {
    public String name;
    public String dyn_name;
    public String align;
    public String value_format;
    public String text_style_type;
    public List<MustacheColumn> columns;
}
