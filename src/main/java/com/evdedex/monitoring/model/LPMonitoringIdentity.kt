package com.evdedex.monitoring.model

/**
 * A consumer identity sent with an engagement request: authenticated with a sub (and an optional
 * issuer), anonymous without one.
 */
data class LPMonitoringIdentity @JvmOverloads constructor(val sub: String? = null, val iss: String? = null)
