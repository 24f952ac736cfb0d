/*
 * Fixed set of server error codes, each a single shared ServerErrorCode built at class
 * initialisation around its number, from 2000 to 2036; 2027 has no constant.
 */
package unnamed;

/**
 * Neither this class nor ErrorCode overrides equals, so == and equals only match the same
 * instance; compare getCode() values to match a number that comes from elsewhere.
 */
public class ServerErrorCode extends ErrorCode {
  /**
   * Each constant is a distinct object, though nothing stops this package from creating another
   * instance with the same number.
   */
  public static final ServerErrorCode CODE_2000 = new ServerErrorCode(2000);
  public static final ServerErrorCode CODE_2001 = new ServerErrorCode(2001);
  public static final ServerErrorCode CODE_2002 = new ServerErrorCode(2002);
  public static final ServerErrorCode CODE_2003 = new ServerErrorCode(2003);
  public static final ServerErrorCode CODE_2004 = new ServerErrorCode(2004);
  public static final ServerErrorCode CODE_2005 = new ServerErrorCode(2005);
  /**
   * Declaration order is not numeric; nothing in this class depends on it, since each constant
   * carries its own number.
   */
  public static final ServerErrorCode CODE_2035 = new ServerErrorCode(2035);
  public static final ServerErrorCode CODE_2006 = new ServerErrorCode(2006);
  public static final ServerErrorCode CODE_2029 = new ServerErrorCode(2029);
  public static final ServerErrorCode CODE_2007 = new ServerErrorCode(2007);
  public static final ServerErrorCode CODE_2008 = new ServerErrorCode(2008);
  public static final ServerErrorCode CODE_2009 = new ServerErrorCode(2009);
  public static final ServerErrorCode CODE_2010 = new ServerErrorCode(2010);
  public static final ServerErrorCode CODE_2011 = new ServerErrorCode(2011);
  public static final ServerErrorCode CODE_2012 = new ServerErrorCode(2012);
  public static final ServerErrorCode CODE_2013 = new ServerErrorCode(2013);
  public static final ServerErrorCode CODE_2014 = new ServerErrorCode(2014);
  public static final ServerErrorCode CODE_2030 = new ServerErrorCode(2030);
  public static final ServerErrorCode CODE_2031 = new ServerErrorCode(2031);
  public static final ServerErrorCode CODE_2015 = new ServerErrorCode(2015);
  public static final ServerErrorCode CODE_2016 = new ServerErrorCode(2016);
  public static final ServerErrorCode CODE_2017 = new ServerErrorCode(2017);
  public static final ServerErrorCode CODE_2018 = new ServerErrorCode(2018);
  public static final ServerErrorCode CODE_2019 = new ServerErrorCode(2019);
  public static final ServerErrorCode CODE_2020 = new ServerErrorCode(2020);
  public static final ServerErrorCode CODE_2032 = new ServerErrorCode(2032);
  public static final ServerErrorCode CODE_2021 = new ServerErrorCode(2021);
  public static final ServerErrorCode CODE_2022 = new ServerErrorCode(2022);
  public static final ServerErrorCode CODE_2023 = new ServerErrorCode(2023);
  public static final ServerErrorCode CODE_2024 = new ServerErrorCode(2024);
  public static final ServerErrorCode CODE_2025 = new ServerErrorCode(2025);
  public static final ServerErrorCode CODE_2026 = new ServerErrorCode(2026);
  public static final ServerErrorCode CODE_2028 = new ServerErrorCode(2028);
  public static final ServerErrorCode CODE_2033 = new ServerErrorCode(2033);
  public static final ServerErrorCode CODE_2034 = new ServerErrorCode(2034);
  public static final ServerErrorCode CODE_2036 = new ServerErrorCode(2036);

  /**
   * Package-private, so only classes in this package can create further codes; the number is
   * stored by ErrorCode.
   */
  ServerErrorCode(int code) {
    super(code);
  }
}
