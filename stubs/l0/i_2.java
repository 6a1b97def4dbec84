/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package l0;

public class i_2 {
    public void b(android.content.Intent intent) {
    }
}
