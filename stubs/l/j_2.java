/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package l;

public class j_2 {
    public h_2 a(String name) {
        return null;
    }
}
