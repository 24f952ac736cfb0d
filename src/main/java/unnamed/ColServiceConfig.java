/*
 * Holds a base URL plus legacy and webinar flags, filled in by setters; legacy starts true and
 * webinar false. The protected constructor limits creation to this package or subclasses, as
 * ColServiceFactory uses it.
 */
package unnamed;

public class ColServiceConfig implements ColServiceConfigApi {
    private boolean legacy = true;
    private boolean webinar = false;
    private String baseUrl;

    protected ColServiceConfig(){

    }

    public void setBaseUrl(String baseURL){
        this.baseUrl = baseURL;
    }

    @Override
    public boolean isLegacy() {
        return legacy;
    }
    
    public void setLegacy(boolean legacy){
        this.legacy = legacy;
    }

    @Override
    public boolean isWebinar() {
        return webinar;
    }
    
    public void setWebinar(boolean webinar){
        this.webinar = webinar;
    }
    
    @Override
    public String toString(){
        return "COLService: BaseURL ["+this.baseUrl+"], isLegacy ["+this.legacy+"}, isWebinar ["+this.webinar+"]";
    }
    
}
