/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package l;

public interface h_2 {
}
