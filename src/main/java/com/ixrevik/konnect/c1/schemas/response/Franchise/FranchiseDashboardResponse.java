/*
 * Wraps a franchise profile together with an isAdmin flag that defaults to false.
 */
package com.ixrevik.konnect.c1.schemas.response.Franchise;

import java.io.Serializable;

public class FranchiseDashboardResponse implements Serializable{
    public FranchiseProfileResponse profileResponse;
    public boolean isAdmin;
}
