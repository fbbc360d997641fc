package com.evdedex.infra.auth

import com.evdedex.infra.model.Consumer

/** The authenticated consumer of an account, with its token. */
typealias AuthInfo = Consumer
