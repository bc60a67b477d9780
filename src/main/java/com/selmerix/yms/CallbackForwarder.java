/*
 * Forwards a login error to the static YmsClient listener when one is set, then always clears that
 * listener.
 */
package com.selmerix.yms;

import com.selmerix.yms.social.LoginCallback;

final class CallbackForwarder
  implements LoginCallback
{
  @Override
  public final void onError(int paramInt, String paramString)
  {
    if (YmsClient.listener != null)
      YmsClient.listener.onError(paramInt, paramString);
    YmsClient.clearListener();
  }
}
