// Stand-in for the crash-reporting kit (not served by any registry): a plain object handed to the
// starter in a.a.a.a.f.
package com.a.a;

public class a_2 {
}
