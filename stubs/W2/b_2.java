// Stand-in for HeyTap (OPPO) push's register callback, under the obfuscated name the app uses (W2.b_2);
// n(code, registerId) is the registration result.
package W2;

import java.util.List;

public interface b_2 {
    void a(int i, List list);

    void b(int i);

    void c(int i, int i1);

    void d(int i, int i1);

    void e(int i, List list);

    void f(int i, List list);

    void g(int i, List list);

    void h(int i, List list);

    void i(int i, List list);

    void j(int i, List list);

    void k(int i, List list);

    void l(int i, String s);

    void m(int i, List list);

    void n(int responseCode, String registerID);
}
