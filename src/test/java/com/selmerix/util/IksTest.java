package com.selmerix.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IksTest {

  @Test public void buildsRequestBodyAndReadsReplyFields() {
    Iks req = new Iks("req");
    int param = req.insert(req.root(), "param");
    req.insertNodeAndValue(param, "username", "13800100000");
    req.insertAttribTime(param, "t", 1500L);
    req.insertAttribFilter(param, "n", "a\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\t\n"
        + "\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019"
        + "\u001a\u001b\u001c\u001d\u001e\u001f<b");
    assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        + "<req><param t=\"1\" n=\"a&lt;b\"><username>13800100000</username></param></req>",
        req.toString());
    req.release();

    Iks reply = new Iks();
    assertEquals(0, reply.tree("<result><info><code>0</code></info>"
        + "<data><userid>42</userid><f u=\"7\" n=\"Ann &amp; Bo\"/><f u=\"8\"/></data></result>"));
    int data = reply.resultData();
    assertEquals("42", reply.findCdata(data, "userid"));
    assertEquals(Integer.valueOf(0), reply.findCdataInt(reply.find(reply.root(), "info"), "code"));
    int first = reply.firstTag(data);
    assertEquals("userid", reply.name(first));
    int f = reply.nextTag(first);
    assertEquals(Long.valueOf(7), reply.findAttribLong(f, "u"));
    assertEquals("Ann & Bo", reply.findAttribUnescape(f, "n"));
    assertEquals("none", reply.findAttrib(reply.nextTag(f), "n", "none"));
    assertEquals(2, reply.numberOfTags(data, "f"));
    assertEquals(0, reply.nextTag(reply.nextTag(f)));
    reply.release();
  }

  @Test public void badReplyAndNonResultRootGiveNoData() {
    Iks bad = new Iks();
    assertNotEquals(0, bad.tree("<result><data>"));
    Iks other = new Iks();
    assertEquals(0, other.tree("<error><data/></error>"));
    assertEquals(Iks.NULL, other.resultData());
    assertNull(other.findCdataInt(other.root(), "data"));
  }
}
