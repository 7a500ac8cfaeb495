/*
 * Serializable template item whose values are all strings, including units and each quantityList
 * entry; customValue1 and customValue2 are untyped extra string slots.
 */
package com.ixrevik.konnect.c1.schemas.response.Templates;

import java.io.Serializable;
import java.util.List;

public class TemplateItemSchema implements Serializable {
    public String name;
    public String type;
    public String value;
    public String units;
    public List<String> quantityList;
    public String customValue1;
    public String customValue2;
}
