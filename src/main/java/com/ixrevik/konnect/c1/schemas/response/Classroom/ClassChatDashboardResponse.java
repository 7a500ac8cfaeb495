/*
 * Splits a class's kid profiles into two separate lists, active and idle, next to an isAdmin flag;
 * the flag is a boxed Boolean, so it can be null.
 */
package com.ixrevik.konnect.c1.schemas.response.Classroom;

import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;

import java.io.Serializable;
import java.util.List;

public class ClassChatDashboardResponse implements Serializable {
    public Boolean isAdmin;
    public List<KidProfileResponse> studentListActive;
    public List<KidProfileResponse> studentListIdle;

}
