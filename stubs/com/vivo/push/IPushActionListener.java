// Stand-in for vivo push's com.vivo.push.IPushActionListener (not on Maven Central).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
