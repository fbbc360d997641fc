/*
 * Writes each app-with-state property into a caller-supplied map under a fixed key.
 */
package com.bugsnag.android

internal class AppSerializer {

    /**
     * Existing entries with these keys are overwritten, and null properties are stored as null
     * rather than left out.
     */
    fun serialize(map: MutableMap<String, Any?>, app: AppWithState) {
        map["type"] = app.type
        map["binaryArch"] = app.binaryArch
        map["buildUuid"] = app.buildUuid
        map["codeBundleId"] = app.codeBundleId
        map["duration"] = app.duration
        map["durationInForeground"] = app.durationInForeground
        map["id"] = app.id
        map["inForeground"] = app.inForeground
        map["releaseStage"] = app.releaseStage
        map["version"] = app.version
        map["versionCode"] = app.versionCode
    }

}
