/*
 * Callback that receives either parsed file URL data or an error string.
 */
package com.evdedex.conversation.model;

public interface FileUrlListener {

    void onFileUrl (FileUrlData fileUrlData);

    void onError (String error);

}
