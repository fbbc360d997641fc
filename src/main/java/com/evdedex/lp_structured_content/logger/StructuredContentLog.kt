/*
 * Callback interface that receives log messages, each with an SCLogLevel.
 */
package com.evdedex.lp_structured_content.logger

interface StructuredContentLog {
    fun log(level: SCLogLevel, msg: String)
}
