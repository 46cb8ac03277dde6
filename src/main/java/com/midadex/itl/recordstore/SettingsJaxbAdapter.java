/*
 * Converts a string map to and from a list of setting elements that JAXB can bind. Each setting
 * carries the key as a name attribute and the value as element text. marshal builds one Setting
 * per map entry, in the map's iteration order. unmarshal puts them back into a new HashMap.
 */
package com.midadex.itl.recordstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class SettingsJaxbAdapter extends XmlAdapter<SettingsJaxbAdapter.SettingList, Map<String, String> > {
    
    @XmlType(name="settingList")
    public static class SettingList {
        /**
         * Starts with an empty list, so a new SettingList never holds a null list.
         */
        public SettingList() {
            settings = new ArrayList<Setting>();
        }
        
        @XmlElement(name="setting")
        public List<Setting> settings;
    }
    
    @XmlType(name="setting")
    public static class Setting {
        public Setting(String name, String value) {
            this.name = name;
            this.value = value;
        }
        
        /**
         * Defaults both fields to empty strings rather than null.
         */
        public Setting() {
            name = "";
            value = "";
        }
        
        @XmlAttribute
        public String name;
        
        @XmlValue
        public String value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SettingList marshal(Map<String, String> map) throws Exception {
        SettingList ret = new SettingList();
        
        for(Map.Entry<String, String> e : map.entrySet()) {
            ret.settings.add(new Setting(e.getKey(), e.getValue()));
        }
        
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> unmarshal(SettingList settingList) throws Exception {
        Map<String, String> ret = new HashMap<String, String>();
        
        for(Setting setting : settingList.settings){
            // A repeated name overwrites the earlier value, so for settings a=1 then a=2 the map
            // ends with a=2.
            ret.put(setting.name, setting.value);
        }
        
        return ret;
    }

}
