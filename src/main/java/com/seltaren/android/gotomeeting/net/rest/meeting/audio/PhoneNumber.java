/*
 * Holds one dial-in number with its country code, a localized country display name and the
 * toll-free, default and selected flags. Equality, hashing, ordering and toString all rest on the
 * display name alone, so the adapter sorts numbers by that name and two numbers sharing a display
 * name count as equal.
 */
package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

public class PhoneNumber implements Comparable<PhoneNumber>
{
    private String _countryCode;
    private String _countryDisplayName;
    private String _number;
    private Boolean _tollFree;
    private boolean _default;
    private boolean _selected;

    public String getCountryCode()
    {
        return _countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        _countryCode = countryCode;
    }


    public String getCountryDisplayName() {
        return _countryDisplayName;
    }

    public void setCountryDisplayName(String countryDisplayName) {
        _countryDisplayName = countryDisplayName;
    }


    public String getNumber()
    {
        return _number;
    }

    public void setNumber(String number)
    {
        _number = number;
    }

    public boolean isTollFree()
    {
        // A null toll-free value counts as not toll-free.
        return _tollFree != null && _tollFree;
    }

    public void setTollFree(Boolean tollFree)
    {
        _tollFree = tollFree;
    }

    public boolean isDefault()
    {
        return _default;
    }

    /**
     * The flag can only be turned on; nothing in this class clears it once set.
     */
    public void setDefault()
    {
        this._default = true;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected(boolean selected)
    {
        _selected = selected;
    }

    @Override
    public String toString() {
        return this.getCountryDisplayName();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        PhoneNumber that = (PhoneNumber) obj;
        // Only display names are compared, so the number and the country code play no part.
        return this.getCountryDisplayName().equals(that.getCountryDisplayName());
    }

    @Override
    public int hashCode() {
        return _countryDisplayName == null ? 0 : _countryDisplayName.hashCode();
    }

    @Override
    public int compareTo(PhoneNumber another) {
        return this.getCountryDisplayName().compareTo(another.getCountryDisplayName());
    }
}
