/*
 * Token validation result: a string status code and a Boolean validity flag that may be null.
 */
package com.ixrevik.konnect.c1.schemas.response.User;

public class AccessTokenValidationResponse {
    public String statusCode;
    public Boolean isValid;
}
