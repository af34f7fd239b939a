package com.google.firebase.f;

final class c implements com.google.firebase.components.g {
  /**
   * It is stateless, so one shared instance serves every container.
   */
  private static final c a = new c();

  private c() {
  }

  public static com.google.firebase.components.g a() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e container) {
    return new b(
        container.b(f.class),
        d.b());
  }
}
