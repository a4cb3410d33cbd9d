// Stand-in for com.google.firebase.auth.AuthResult (a Google service): the outcome of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
