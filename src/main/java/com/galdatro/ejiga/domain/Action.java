/*
 * Fixed set of named action constants; the enum carries no fields or methods.
 */
package com.galdatro.ejiga.domain;

public enum Action {
    Feed,Favorite,Saved,Profile,Category,SearchCategory,ContactUs,Login,Share,Products,Help,Register,AboutUs,Search,ChangePassword,Logout,Score
}
