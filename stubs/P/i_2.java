/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package P;

public class i_2 {
    public void a(Object result) {
    }

    public void c(Object result) {
    }
}
