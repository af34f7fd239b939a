package com.google.firebase.f;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

/**
 * Each instance holds the user-agent text built once from the injected set, and reads the registry
 * part again on every call.
 */
public class b implements h {
  private final String a;
  private final d b;

  b(Set<f> set, d registry) {
    this.a = a(set);
    this.b = registry;
  }

  /**
   * Joins entries as "a()/b()" separated by single spaces with no trailing space: two entries give
   * "x/1 y/2", and an empty set gives "".
   */
  private static String a(Set<f> versions) {
    StringBuilder userAgent = new StringBuilder();

    for (Iterator<f> iterator = versions.iterator(); iterator.hasNext(); ) {
      f version = iterator.next();
      userAgent.append(version.a());
      userAgent.append('/');
      userAgent.append(version.b());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }

    return userAgent.toString();
  }

  public static com.google.firebase.components.b<h> b() {
    return com.google.firebase.components.b.a(h.class)
        .a(n.c(f.class))
        .a(c.a())
        .c();
  }

  @Override
  public String a() {
    Set<f> libraryVersions = this.b.a();
    // With no registry entries the fixed part is returned alone, so no trailing space is added.
    if (libraryVersions.isEmpty()) {
      return a;
    }
    return a + ' ' + a(this.b.a());
  }
}
