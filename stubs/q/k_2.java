/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package q;

public class k_2 {
    public Object d;
}
