/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package Q;

public class i_2 {
    public void a(Exception error) {
    }
}
