package com.evdedex.infra.model

import com.evdedex.infra.auth.AccountSettings

/** The consumer that the SDK holds for an account, with its token. */
class Consumer(
    val accountSettings: AccountSettings?,
    val brandId: String?,
    val consumerId: String?,
    val originalConsumerId: String?,
    val lpToken: String?,
)
