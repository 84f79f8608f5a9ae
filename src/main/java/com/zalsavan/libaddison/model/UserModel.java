/*
 * Plain data holder for a user's name, email and cookie.
 */
package com.zalsavan.libaddison.model;

public class UserModel
{
    public String firstName;
    public String emailId;
    public String userCookie;
    public String lastName;
}
