/*
 * Runs DBHelperPlugin's table actions on a person table through the bridge, with db putting the
 * table name in front of each call's args. tableJobs builds a table and four rows, changes one and
 * deletes another, then pages through searches; each step depends on the rows the earlier steps
 * left. errorAnswers checks the failure answer each action gives for bad input.
 */
package com.zalrerix.plugin;

import static org.junit.Assert.assertEquals;

import com.zalrerix.vaide.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperPluginTest {
  private static final String OK = "S01 {\"success\":true}";

  @Test
  public void tableJobs() throws Exception {
    Bridge bridge = new Bridge();
    assertEquals(OK, db(bridge, "createTable", "{\"name\":\"TEXT\",\"age\":\"INTEGER\"}"));
    assertEquals(OK, db(bridge, "insert", "{\"name\":\"alice\",\"age\":30}"));
    assertEquals(OK, db(bridge, "insert", "{\"name\":\"alina\",\"age\":25}"));
    assertEquals(OK, db(bridge, "insert", "{\"name\":\"bob\",\"age\":20}"));
    assertEquals(OK, db(bridge, "insert", "{\"name\":\"malik\",\"age\":40}"));
    // Rows took ids 1 to 4 in insert order, so this sets age 31 on alice; the searches below rely
    // on those ids.
    assertEquals(OK, db(bridge, "update", "{\"age\":31},1"));
    assertEquals("S01 {\"success\":true,\"message\":\"删除成功\"}", db(bridge, "delete", "2"));
    // With alina (id 2) deleted, the second object's "ali" matches alice and malik by substring.
    // Page 1 of size 1 ascending is alice, and page 2 is malik. Every value, id and age included,
    // comes back as a string.
    assertEquals("S01 {\"success\":true,\"message\":[{\"id\":\"1\",\"name\":\"alice\",\"age\":\"31\"}]}",
        db(bridge, "search", "{},{\"name\":\"ali\"},1,1,\"asc\""));
    assertEquals("S01 {\"success\":true,\"message\":[{\"id\":\"4\",\"name\":\"malik\",\"age\":\"40\"}]}",
        db(bridge, "search", "{},{\"name\":\"ali\"},2,1,\"asc\""));
    // With no conditions and an empty order, page 1 of size 2 gives the highest ids first: 4, then
    // 3.
    assertEquals("S01 {\"success\":true,\"message\":[{\"id\":\"4\",\"name\":\"malik\",\"age\":\"40\"},"
        + "{\"id\":\"3\",\"name\":\"bob\",\"age\":\"20\"}]}",
        db(bridge, "search", "{},{},1,2,\"\""));
    assertEquals("S01 {\"success\":true,\"message\":[{\"id\":\"3\",\"name\":\"bob\",\"age\":\"20\"}]}",
        db(bridge, "search", "{\"name\":\"bob\"},{},1,10,\"asc\""));
  }

  @Test
  public void errorAnswers() throws Exception {
    Bridge bridge = new Bridge();
    db(bridge, "createTable", "{\"name\":\"TEXT\"}");
    assertEquals("F09 {\"success\":false,\"message\":\"不正确的表名称\"}",
        bridge.answer("DBHelperPlugin", "insert", "[\"\",{\"name\":\"x\"}]"));
    assertEquals("F09 {\"success\":false,\"message\":\"添加数据为空\"}", db(bridge, "insert", "{}"));
    assertEquals("F09 {\"success\":false,\"message\":\"更新数据出错\"}",
        db(bridge, "update", "{\"name\":\"y\"},0"));
    assertEquals("F09 {\"success\":false,\"message\":\"不存在的记录\"}", db(bridge, "delete", "0"));
  }

  private static String db(Bridge bridge, String action, String args) throws Exception {
    return bridge.answer("DBHelperPlugin", action, "[\"person\"," + args + "]");
  }
}
