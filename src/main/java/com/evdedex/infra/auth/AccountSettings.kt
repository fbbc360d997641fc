package com.evdedex.infra.auth

/** The account's authentication settings, as the preferences name them. */
typealias AccountSettings = AuthenticationParams
