/*
 * Builds a webinar registration link on a base URL picked by the user's legacy role.
 */
package unnamed;

public class RegistrationUrlBuilder implements ParameterEncoder{
  private static ParameterEncoder instance;

  private RegistrationUrlBuilder() {
  }

  public static ParameterEncoder getInstance() {
    if (instance == null) {
      instance = new RegistrationUrlBuilder();
    }
    return instance;
  }

  public String getBaseUrl() {
    String baseUrl = ServiceUrls.getInstance().getBrokerUrl();

    // Legacy users register through the broker; everyone else uses the global webinar site.
    if (!UserRoleManager.getInstance().isLegacy()) {
      baseUrl = ServiceUrls.getInstance().getGlobalWebinarUrl();
    }

    return baseUrl;
  }

  @Override
  public String encodeParameter(String webinarId) {
    // The base, argument 2, comes first: base "B" and id "42" give "B/register/42".
    return String.format("%2$s/register/%1$s", webinarId, getBaseUrl());
  }
}
