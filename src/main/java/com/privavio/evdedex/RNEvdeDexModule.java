/*
 * Exposes the messaging SDK to React Native JavaScript as a native module named RNEvdeDex.
 * startUnauthFlow initialises the SDK and opens the conversation screen for an unauthenticated
 * user only once initialisation reports success. logout ends the session for the given account and
 * install ids.
 */
package com.privavio.evdedex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.InitProperties;
import com.evdedex.infra.MonitoringInitParams;

public class RNEvdeDexModule extends ReactContextBaseJavaModule {

  /**
   * Passed to InitProperties as the app identifier in startUnauthFlow; it is a fixed value, not
   * read from configuration.
   */
  private final String SERVICE_NAME = "YOUR_APP_ID";

  public RNEvdeDexModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNEvdeDex";
  }

  @ReactMethod
  public void startUnauthFlow(String accountId, String appInstallId) {
    
    MonitoringInitParams userProfile = new MonitoringInitParams(appInstallId);
    // showConversation sits inside onSuccess so the screen never opens before init finishes. On
    // failure the exception is only printed, and nothing is returned to JavaScript.
    com.evdedex.messaging.EvdeDex.init(getReactApplicationContext(), new InitProperties(accountId, SERVICE_NAME, userProfile, new InitCallback() {
      @Override
      public void onSuccess() {

        com.evdedex.infra.auth.AuthenticationParams accountSettings = new com.evdedex.infra.auth.AuthenticationParams(AuthType.UN_AUTH);
        com.evdedex.messaging.EvdeDex.showConversation(getCurrentActivity(), accountSettings, new com.evdedex.infra.ConversationViewParams());
      }

      @Override
      public void onError(Exception e) {
        e.printStackTrace();
      }
    }));
  }

  @ReactMethod
  public void logout(String accountId, String appInstallId) {
  
    com.evdedex.messaging.EvdeDex.logOut(getReactApplicationContext(), accountId, appInstallId, new com.evdedex.messaging.callbacks.LogoutCallback() {
      @Override
      public void onLogoutSucceeded() {
      }

      @Override
      public void onLogoutFailed() {
      }
    });
  }
}
