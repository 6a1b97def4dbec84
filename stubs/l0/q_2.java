/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package l0;

public class q_2 implements Runnable {
    public q_2(p.a_2 broker, k.j_2 event, k.i_2 wire, int kind) {
    }

    @Override
    public void run() {
    }
}
