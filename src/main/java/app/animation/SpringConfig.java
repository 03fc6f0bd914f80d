/*
 * Derives fixed spring constants from a response of 0.35: stiffness (2π/0.35)² ≈ 322 and damping
 * 0.9·4π/0.35 ≈ 32.3.
 */
package app.animation;

public final class SpringConfig {
  public final double stiffness;
  public final double damping;

  public SpringConfig() {
    double response = 0.35F;
    this.stiffness = Math.pow(6.283185307179586 / response, 2.0);
    this.damping = 0.9F * 12.566370614359172 / response;
  }
}
