package unnamed;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public interface AudioSettings2
{
	public int getNumberCount();
	public void setNumberCount(int numbers);
	public void addNumber(String numbers);
	public void setNumbers(List<String> numbers);
	public List<String> getCountries();
	public void setCountryCount(int countries);
	public void addCountry(String country);
	public void setCountries(List<String> countries);
	public List<String> getTollFreeCountries();
	public void addTollFreeCountry(String tollFreeCountry);
	public void setTollFreeCountries(List<String> tollFreeCountries);
	public ArrayList<PhoneNumber> getPhoneNumbers();
	public void addPhoneNumber(String phone);
	public void setPhoneNumberList(List<String> phones);
	public void setAudioCountries(List<String> audioCountries);
	public void setTollCountries(List<String> tollCountries);
}
