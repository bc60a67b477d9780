package com.selmerix.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {

  @Test public void numberGivesHomeLocationFromDataFile() {
    HomeLocation lookup = new HomeLocation();
    assertTrue(lookup.loadLocation(RuntimeEnvironment.getApplication()));
    assertEquals("Shenzhen", lookup.findLocation("0755-8888 1234"));
    assertEquals("Shanghai", lookup.findLocation("+86 138 0210 5555"));
    assertNull(lookup.findLocation("99912345"));
    assertNull(lookup.findLocation("01"));
  }
}
