package com.cyrovia.cyrovia.model;

/**
 * Body type of UserListInterface.SignupResponseReceived, which no screen calls: a new number signs up
 * through LogInActivity's OTP step, RoleAdapter and CompleteProfileActivity (completeProfile).
 */
public class SignUpRequest {
}
