package com.nortavo.platform.request;

/**
 * Registration and mobile login answer with the same user fields as a login.
 */
public final class RegisterRequest extends LoginRequest {
}
