package com.selmerix.data;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSortTest {

  private static Contact contact(String name, String company, int calls) {
    Contact c = new Contact("555" + calls, calls);
    c.setDisplayName(name);
    c.setCompany(company);
    return c;
  }

  private static String order(List contacts, int sortOrder) {
    List sorted = new ArrayList(contacts);
    Collections.sort(sorted, Contact.getComparator(sortOrder));
    StringBuilder sb = new StringBuilder();
    for (Object o : sorted) sb.append(((Contact) o).getName()).append(' ');
    return sb.toString().trim();
  }

  @Test public void sortOrdersByCallsByNameAndByCompany() {
    List contacts = new ArrayList();
    contacts.add(contact("bob", "", 5));
    contacts.add(contact("Carol", "Acme", 1));
    contacts.add(contact("alice", "Zeta", 5));
    contacts.add(contact("dave", "acme", 9));
    assertEquals("dave alice bob Carol", order(contacts, 0));
    assertEquals("alice bob Carol dave", order(contacts, 1));
    // Company ignoring case, name within a company; no company last.
    assertEquals("Carol dave alice bob", order(contacts, 2));
  }
}
