/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package k;

public class i_2 {
}
