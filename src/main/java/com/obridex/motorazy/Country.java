/*
 * Two parallel constant tables of country names and their calling codes, matched only by array
 * position. Nothing here looks a value up; readers index both arrays with the same position.
 */
package com.obridex.motorazy;

/**
 * The countries Login offers, with their calling codes (without the "+"). The two arrays line up
 * by position.
 */
public class Country {

    /**
     * Index i here pairs with countryAreaCodes[i]: index 0, Afghanistan, pairs with "93", and
     * index 30, Canada, with "1". Adding, removing or moving a name without doing the same to the
     * codes at that index shifts every later pairing, so the two arrays must always change
     * together and stay the same length.
     */
    public static final String[] countryNames = {
            "Afghanistan", "Albania", "Algeria", "Andorra", "Angola", "Antigua and Barbuda",
            "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "Bahamas", "Bahrain",
            "Bangladesh", "Barbados", "Belarus", "Belgium", "Belize", "Benin", "Bhutan", "Bolivia",
            "Bosnia and Herzegovina", "Botswana", "Brazil", "Brunei", "Bulgaria", "Burkina Faso",
            "Burundi", "Cambodia", "Cameroon", "Canada", "Cape Verde", "Central African Republic",
            "Chad", "Chile", "China", "Colombia", "Comoros", "Congo", "Costa Rica", "Croatia",
            "Cuba", "Cyprus", "Czech Republic", "Democratic Republic of the Congo", "Denmark",
            "Djibouti", "Dominica", "Dominican Republic", "Ecuador", "Egypt", "El Salvador",
            "Equatorial Guinea", "Eritrea", "Estonia", "Eswatini", "Ethiopia", "Fiji", "Finland",
            "France", "Gabon", "Gambia", "Georgia", "Germany", "Ghana", "Greece", "Grenada",
            "Guatemala", "Guinea", "Guinea-Bissau", "Guyana", "Haiti", "Honduras", "Hong Kong",
            "Hungary", "Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland", "Israel",
            "Italy", "Ivory Coast", "Jamaica", "Japan", "Jordan", "Kazakhstan", "Kenya",
            "Kiribati", "Kuwait", "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia",
            "Libya", "Liechtenstein", "Lithuania", "Luxembourg", "Macau", "Madagascar", "Malawi",
            "Malaysia", "Maldives", "Mali", "Malta", "Marshall Islands", "Mauritania", "Mauritius",
            "Mexico", "Micronesia", "Moldova", "Monaco", "Mongolia", "Montenegro", "Morocco",
            "Mozambique", "Myanmar", "Namibia", "Nauru", "Nepal", "Netherlands", "New Zealand",
            "Nicaragua", "Niger", "Nigeria", "North Korea", "North Macedonia", "Norway", "Oman",
            "Pakistan", "Palau", "Palestine", "Panama", "Papua New Guinea", "Paraguay", "Peru",
            "Philippines", "Poland", "Portugal", "Qatar", "Romania", "Russia", "Rwanda",
            "Saint Kitts and Nevis", "Saint Lucia", "Saint Vincent and the Grenadines", "Samoa",
            "San Marino", "Sao Tome and Principe", "Saudi Arabia", "Senegal", "Serbia",
            "Seychelles", "Sierra Leone", "Singapore", "Slovakia", "Slovenia", "Solomon Islands",
            "Somalia", "South Africa", "South Korea", "South Sudan", "Spain", "Sri Lanka", "Sudan",
            "Suriname", "Sweden", "Switzerland", "Syria", "Taiwan", "Tajikistan", "Tanzania",
            "Thailand", "Timor-Leste", "Togo", "Tonga", "Trinidad and Tobago", "Tunisia", "Turkey",
            "Turkmenistan", "Tuvalu", "Uganda", "Ukraine", "United Arab Emirates",
            "United Kingdom", "United States", "Uruguay", "Uzbekistan", "Vanuatu", "Vatican City",
            "Venezuela", "Vietnam", "Yemen", "Zambia", "Zimbabwe"
    };

    /**
     * Codes are not unique, so a code cannot be mapped back to a single country. "1" belongs to
     * Antigua and Barbuda, the Bahamas, Barbados, Canada, the United States and others, "7" to
     * both Kazakhstan and Russia, and "39" to both Italy and Vatican City. They are kept as
     * strings of one to three digits, so they can be joined onto a number's other digits as text
     * with no formatting.
     */
    public static final String[] countryAreaCodes = {
            "93", "355", "213", "376", "244", "1", "54", "374", "61", "43", "994", "1", "973",
            "880", "1", "375", "32", "501", "229", "975", "591", "387", "267", "55", "673", "359",
            "226", "257", "855", "237", "1", "238", "236", "235", "56", "86", "57", "269", "242",
            "506", "385", "53", "357", "420", "243", "45", "253", "1", "1", "593", "20", "503",
            "240", "291", "372", "268", "251", "679", "358", "33", "241", "220", "995", "49",
            "233", "30", "1", "502", "224", "245", "592", "509", "504", "852", "36", "354", "91",
            "62", "98", "964", "353", "972", "39", "225", "1", "81", "962", "7", "254", "686",
            "965", "996", "856", "371", "961", "266", "231", "218", "423", "370", "352", "853",
            "261", "265", "60", "960", "223", "356", "692", "222", "230", "52", "691", "373",
            "377", "976", "382", "212", "258", "95", "264", "674", "977", "31", "64", "505", "227",
            "234", "850", "389", "47", "968", "92", "680", "970", "507", "675", "595", "51", "63",
            "48", "351", "974", "40", "7", "250", "1", "1", "1", "685", "378", "239", "966", "221",
            "381", "248", "232", "65", "421", "386", "677", "252", "27", "82", "211", "34", "94",
            "249", "597", "46", "41", "963", "886", "992", "255", "66", "670", "228", "676", "1",
            "216", "90", "993", "688", "256", "380", "971", "44", "1", "598", "998", "678", "39",
            "58", "84", "967", "260", "263"
    };
}
