package com.evdedex.infra.log

/** Flows whose log lines are tagged together. */
enum class FlowTags(val value: String) {
    /**
     * value is the text put in the log lines of the dialogs flow.
     */
    DIALOGS("Dialogs")
}
