/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package r;

public class h_2 {
    public void f(Runnable job) {
    }
}
