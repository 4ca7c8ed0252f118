/*
 * Stand-in for the zxing scanner library (com.yzq.zxinglibrary, not served by any registry reachable here).
 * The image-decode callback: a(result) when a code was read, b() when not.
 */
package com.yzq.zxinglibrary.e;

import com.google.zxing.Result;

public interface d_2 {
    void a(Result result);

    void b();
}
