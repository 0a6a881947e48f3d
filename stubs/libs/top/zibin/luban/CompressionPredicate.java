// Stand-in for Luban's CompressionPredicate (top.zibin.luban 1.x): whether a path is compressed.
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
