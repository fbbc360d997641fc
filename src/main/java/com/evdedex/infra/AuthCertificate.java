package com.evdedex.infra;

/** The certificate that a connection authenticates with. */
public class AuthCertificate {
}
