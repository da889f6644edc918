/*
 * Holds a static table of 28 fixed string pairs shared by all instances. Each instance adds a
 * bounded, access-ordered KeyedLruCache, an unbounded insertion-ordered LinkedHashMap, and a value
 * built through W4_2.e from a LazyFactory.
 */
package app.servers;

import java.util.LinkedHashMap;

import app.common.LazyFactory;
import app.update.W4_2;

public final class NameIndex
{
    public static final Object names;
    /**
     * With accessOrder true, reads refresh an entry's position, so the 1024-entry limit in
     * KeyedLruCache evicts the least recently used key; 512 is only the starting capacity.
     */
    public final KeyedLruCache cache = new KeyedLruCache(512, 0.75F, true);
    public final LinkedHashMap entries = new LinkedHashMap<>();
    public final v6.r_2 lazyBuffer = W4_2.e(new LazyFactory(10));
    
    static {
        // Each v6.m_2 joins an escaped string with a lower-case, space-separated word string, and
        // the 28 of them are passed to w6.x_2.f.
        names = w6.x_2.f(new v6.m_2[] { new v6.m_2("\u65e5\u672c", "ri ben"), new v6.m_2("\u9999\u6e2f", "xiang gang"), new v6.m_2("\u65b0\u52a0\u5761", "xin jia po"), new v6.m_2("\u7f8e\u56fd", "mei guo"), new v6.m_2("\u82f1\u56fd", "ying guo"), new v6.m_2("\u5fb7\u56fd", "de guo"), new v6.m_2("\u6cd5\u56fd", "fa guo"), new v6.m_2("\u52a0\u62ff\u5927", "jia na da"), new v6.m_2("\u6fb3\u5927\u5229\u4e9a", "ao da li ya"), new v6.m_2("\u53f0\u6e7e", "tai wan"), new v6.m_2("\u97e9\u56fd", "han guo"), new v6.m_2("\u8377\u5170", "he lan"), new v6.m_2("\u745e\u58eb", "rui shi"), new v6.m_2("\u4fc4\u7f57\u65af", "e luo si"), new v6.m_2("\u6cf0\u56fd", "tai guo"), new v6.m_2("\u9a6c\u6765\u897f\u4e9a", "ma lai xi ya"), new v6.m_2("\u5370\u5ea6", "yin du"), new v6.m_2("\u8d8a\u5357", "yue nan"), new v6.m_2("\u4e1c\u4eac", "dong jing"), new v6.m_2("\u5927\u962a", "da ban"), new v6.m_2("\u4f26\u6566", "lun dun"), new v6.m_2("\u7ebd\u7ea6", "niu yue"), new v6.m_2("\u6d1b\u6749\u77f6", "luo shan ji"), new v6.m_2("\u9996\u5c14", "shou er"), new v6.m_2("\u53f0\u5317", "tai bei"), new v6.m_2("\u5df4\u9ece", "ba li"), new v6.m_2("\u6cd5\u5170\u514b\u798f", "fa lan ke fu"), new v6.m_2("\u6089\u5c3c", "xi ni") });
    }
}
