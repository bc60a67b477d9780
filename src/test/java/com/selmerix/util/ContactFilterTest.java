package com.selmerix.util;

import static org.junit.Assert.*;

import com.selmerix.data.Contact;
import com.selmerix.data.MatchResult;
import com.selmerix.data.PhoneEntry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactFilterTest {

  private static Contact contact(String name, String... numbers) {
    Contact c = new Contact();
    c.setDisplayName(name);
    for (String n : numbers) {
      c.addPhone(new PhoneEntry(n, 0, 2));
    }
    return c;
  }

  @Test public void digitsAndNameFindContacts() {
    Contact john = contact("John Smith", "13800100000");
    Contact anna = contact("Anna Lee", "0755-1234567");
    ArrayList contacts = new ArrayList(Arrays.asList(john, anna, contact("Bob")));

    ArrayList t9 = ContactFilter.filterConatcts(contacts, new ArrayList(), "5646");
    assertEquals(1, t9.size());
    MatchResult byName = (MatchResult) t9.get(0);
    assertSame(john, byName.getContact());
    assertFalse(byName.isMatchPhone());
    assertEquals("\uffffJohn\uffff Smith", byName.mMatchContent);
    assertEquals(0, byName.mPhonePos);

    MatchResult byNumber = (MatchResult) ContactFilter.filterConatcts(contacts, new ArrayList(), "1234").get(0);
    assertSame(anna, byNumber.getContact());
    assertTrue(byNumber.isMatchPhone());
    assertEquals("Anna Lee 0755-\uffff1234\uffff567", byNumber.mMatchContent);

    ArrayList initials = ContactFilter.filterConatcts(contacts, "JS", false);
    assertSame(john, ((MatchResult) initials.get(0)).getContact());
    assertEquals(1, initials.size());
  }

  @Test public void sortFilesContactsUnderRulerLetters() {
    ArrayList contacts = new ArrayList(Arrays.asList(contact("zoe"), contact("#1 fan"), contact("Émile"), contact("adam")));
    ContactFilter.sortContacts(contacts, 1);
    assertEquals("adam", ((Contact) contacts.get(0)).getName());
    assertEquals("Émile", ((Contact) contacts.get(1)).getName());
    assertEquals("#1 fan", ((Contact) contacts.get(3)).getName());
    int[] map = ContactFilter.getRulerMap(contacts);
    String ruler = ContactFilter.getRuler();
    assertEquals(1, map[ruler.indexOf('E')]);
    assertEquals(2, map[ruler.indexOf('F')]);
    assertEquals(3, map[ruler.indexOf('#')]);
  }
}
