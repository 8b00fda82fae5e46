/*
 * Keeps reference data for tag-length-value work: a text table that maps tag codes to readable
 * names and section labels, and several sample messages stored as hexadecimal text. The table is
 * plain text rather than a map, so callers have to split it into lines and take the first token of
 * each line as the code. The samples have no separators, so turning one into bytes means reading
 * two hex characters per byte. Nothing in the file links a sample to table entries; any code that
 * reads a sample has to match its tags against the table itself.
 */
package me.torvilix.epos.hardware.evode.tlv

/**
 * Each non-blank line starts with a code of two hex digits (one byte) or four (two bytes, every
 * one of them beginning 1F or FF), then a space and a description. On most lines a section label
 * follows after "section" or "Section", quoted as „…“, "…" or “…”, or unquoted. The E8 line spells
 * that marker differently. Descriptions can hold hex pairs themselves, as on the 1F76 line, so
 * only the first token is the code. The raw string keeps its leading line break, its empty last
 * line and the trailing spaces after FF04, so trim each line and skip blank ones.
 */
const val TLV_TAG="""
01 reversal-ID section „Miscellaneous“
02 driver-number section „Fleet-card“
03 auto-number section „Fleet-card“
04 mileage section „Fleet-card“
05 goods-group section „Fleet-card“
06 restriction-code 1 section „Fleet-card“
07 text-lines section „Miscellaneous“
08 receipt-number section „Miscellaneous“
09 attribute section „Miscellaneous“
0A ZVT-command section „Miscellaneous“
0B info-field section „Miscellaneous“
0C info-field2 section „Miscellaneous“
0D restriction-code 2 section „Fleet-card“
0E service-code section „Fleet-card“
0F assignment-number section „Miscellaneous“
10 number of columns and number of lines merchant-display section „Miscellaneous“
11 number of columns and number of lines customer-display section „Miscellaneous“
12 number of characters per line of the printer section „Miscellaneous“
13 extra result-code section „Miscellaneous“
14 ISO character set section „Miscellaneous“
15 language-code section „Miscellaneous“
16 menu-type section „Menu“
17 context section „Menu“
18 destination section „Menu“
19 return-code section „Menu“
1A maximum length of the APDU section „Miscellaneous“
1B diagnosis-type section „Miscellaneous“
1C file-block section „Miscellaneous“
1D file-ID section „Miscellaneous“
1E start-position section „Miscellaneous“
40 EMV-config-parameter section „EMV“
41 ZVT card-type-ID section „EMV“
42 name of the application section „EMV“
43 application-ID section „EMV“
44 application preferred name section „EMV“
45 receipt-parameter section „EMV“
46 EMV-print-data (customer-receipt) section „EMV“
47 EMV-print-data (merchant-receipt) section „EMV“
48 priority section „EMV“
49 network-operator card-type-ID section „EMV“
4A DC POS 2.4 product display section „EMV“
4B Issuer country code section „EMV“
4C UID
4D EF_ID GeldKarte / girogo
50 Background-color section „Menu“
80 prepaid-PIN section „Prepaid“
81 telephone number section „Prepaid“
82 top-up text section „Prepaid“
83 prepaid type section „Prepaid“
83 MinChargeAmount section „Prepaid“
83 MaxChargeAmount section „Prepaid“
C1 transaction-type section „Bonus-points“
C2 number of bonus-points section „Bonus-points“
C3 number of remaining bonus-points section „Bonus-points“
C4 transaction-number of ECR section „Bonus-points“
C5 section „Bonus-points“
1F00 total length of file section „Miscellaneous“
1F01 receipt-ID section „Miscellaneous“
1F02 from_TA-number section „Miscellaneous“
1F03 to_TA-number section „Miscellaneous“
1F04 receipt-parameter section „Miscellaneous“
1F05 transaction-parameter section „Miscellaneous“
1F06 reservation-parameter section „Miscellaneous“
1F07 receipt-type section „Miscellaneous“
1F08 data track 1 of the magnet-stripe section „Miscellaneous“
1F09 data track 2 of the magnet-stripe section „Miscellaneous“
1F0A data track 3 of the magnet-stripe section „Miscellaneous“
1F0B maximum pre-authorisation amount section „Fleet-card“
1F0C license plate number section „Fleet-card“
1F0D transparent data to host section „Miscellaneous“
1F0E date section „Miscellaneous“
1F0F time section „Miscellaneous“
1F10 cardholder authentication section „Miscellaneous“
1F11 online flag section „Miscellaneous“
1F12 card-technology section „Miscellaneous“
1F13 ECR function request section „Miscellaneous“
1F14 card identification item section „Miscellaneous“
1F15 card reading control section „Miscellaneous“
1F16 extended error code section „Miscellaneous“
1F17 extended error text section „Miscellaneous“
1F18 card notification control section „Miscellaneous“
1F19 card acceptance, binary section „Miscellaneous“
1F1A PAN for card acceptance matching section „Miscellaneous“
1F1B markup in % with 2 decimals section „DCC“
1F1C card name section „DCC“
1F1D currency information Type section „Miscellaneous“
1F1E number of decimals section „Miscellaneous“
1F1F Unique transaction identifier section „Miscellaneous“
1F20 amount section „Miscellaneous“
1F21 ISO currency code section „Miscellaneous“
1F22 Inverted rate display unit section „DCC“
1F23 Retrieval ID section „DCC“
1F24 Reference Number section „DCC“
1F25 Cashback Amount section „Miscellaneous“
1F26 End of Day mode section „Miscellaneous“
1F27 Extended product name (EuroELV DF8118) section „Miscellaneous“
1F28 Emergency mode (EuroELV) section „Miscellaneous“
1F29 Limit overridden (EuroELV) section „Miscellaneous“
1F2A Additional card holder information (EuroELV DF8117) section „Miscellaneous“
1F2B Trace number (long format) section „Miscellaneous“
1F2C Profilename section „Miscellaneous“
1F2D Card data input type section „Miscellaneous“
1F2E Barcode type section "Barcode data"
1F2F Product code section "Barcode data"
1F30 EPurse top up amount section „Miscellaneous“
1F31 Encrypted PIN section „Miscellaneous“
1F32 SMID value section „Miscellaneous“
1F33 Message data section „Miscellaneous“
1F34 MAC value section „Miscellaneous“
1F35 ECR Identification section „Miscellaneous“
1F36 TIP Amount section "EMV"
1F37 Receipt information section „Miscellaneous“
1F38 Input mode section „Input“
1F39 Timeout section „Input“
1F3A Input result section „Input“
1F3B Transaction information section „Miscellaneous“
1F3C Input section „Input“
1F3D Alphanumeric data section „Input“
1F3E Encrypted cardholder information section „Miscellaneous“
1F3F Remaining balance
1F40 Device name
1F41 Software version
1F42 Serial number
1F43 Device state
1F44 Terminal identifier
1F45 ATS
1F46 Command APDUs
1F47 Card read error code
1F48 reserved
1F49 reserved
1F4A reserved
1F4B reserved
1F4C Card type
1F4D Card subtype
1F4E reserved
1F4F reserved
1F50 reserved
1F51 Debit mandate identifier Section SEPA Direct Debit
1F52 Debit creditor identifier Section SEPA Direct Debit
1F53 Debit pre-notification Section SEPA Direct Debit
1F54 Key generation number (GN)
1F55 Terminal locks
1F56 4eye Customer identifier (CID)
1F57 Merchant SAM number
1F58 Merchant SAM expiry date
1F59 Payment application
1F5A reserved
1F5B Card poll timeout
1F5C Encrypted key
1F5D Plaintext key
1F5E IBAN Section SEPA Direct Debit
1F5F BIC Section SEPA Direct Debit
1F60 Allowed card technologies
1F61 Customer Index section „Miscellaneous“
1F62 BMP 60 identifier for the individual reference number section „Miscellaneous“
1F63 Individual reference number section „Miscellaneous“
1F64 *** free ***
1F65 Processing selection Section “Value added services”
1F66 Wallet data Section “Value added services”
1F67 Retailer identifier Section “Value added services”
1F68 Loyalty identifier Section “Value added services”
1F69 Voucher identifier Section “Value added services”
1F6A Remaining Amount section „Miscellaneous“
1F6B Age verification control section „Miscellaneous“
1F6C Age verification result section „Miscellaneous“
1F70 Indicator for partial approval capability Section “Miscellaneous”
1F71 TLV tags recognized by the PT Section “Miscellaneous”
1F72 Extended CTLS card detection in status poll Section “Miscellaneous”
1F73 Message sequence id (MsgSeqId) Section “Miscellaneous”
1F74 Password large version Section “Miscellaneous”
1F75 DUKPT encrypted input
1F76 Send tag 1F32, SMID of the DUKPT key used in com-mands 06 E7 and 06 E5 in Status Enquiry (05 01
1F77 Index of DUKPT engine
1F78 Request to send the 24 hour reboot information Section “Miscellaneous”
1F79 Request to start an action Section “Miscellaneous”
1F80 Filename optional including path information Section “Miscellaneous”
1F81 MIME type of the file Section “Miscellaneous”
1F82 Transaction reference number
1F83 Acquirer identifier
FF01 Coupon data Section “Value added services”
FF02 Loyalty data Section “Value added services”
FF03 Parking ticket Section “Value added services”
FF04 Voucher data    
20 fleet-card container section „Fleet-card“
21 list of permitted goods-groups section „Fleet-card“
22 list of prohibited goods-groups section „Fleet-card“
23 list of open pre-authorisations section „Miscellaneous“
24 display-texts section „Miscellaneous“
25 print-texts section „Miscellaneous“
26 list of permitted ZVT-Commands section „Miscellaneous“
27 list of supported character-sets section „Miscellaneous“
28 list of supported languages section „Miscellaneous“
29 list of menus section „Menu“
2A list of menus section „Menu“
2B menu
2C menu-point section „Menu“
2D file section „Miscellaneous“
2E time-stamp section „Miscellaneous“
2F payment-type section „Miscellaneous“
30 card acceptance matching, container section „Miscellaneous“
31 amount information section „Miscellaneous“
32 input container section „Input“
33 DUKPT key container
34 Terminal date time section „Miscellaneous“
35 24 hour reboot date time section „Miscellaneous“
60 application section „EMV“
61 list of applications on magnet-stripe section „EMV“
62 list of applications on chip section „EMV“
63 prepaid-container section „Prepaid“
64 receipt header section „EMV“
65 receipt advertising text section „EMV“
66 receipt customer copy section „EMV“
67 receipt merchant copy section „EMV“
68 receipt transaction outcome section „EMV“
69 reference transaction section „EMV“
6A invalid application section „EMV“
E1 bonus-points container section „Bonus-points“
E2 DCC container section „DCC“
E3 Barcode Container section "Barcode data"
E4 Device information container
E5 Key Container
E6 Card type container
E7 Merchant SAM information container
E8 Value added services container Secion “Value added services”
E9 Reference number contain

"""

/**
 * Sample data as uppercase hexadecimal text with no spaces or separators, two characters per byte.
 * A parser walking it has to choose between one-byte and two-byte codes when it reads a tag, as
 * the table above lists both widths. Line order in the table gives no help here: codes are not
 * sorted, since the 1F and FF codes come before 20 to 35, 60 to 6A and E1 to E9. Code 83 also
 * appears on three lines, so a map keyed by code keeps only one of them.
 */
const val test_04ff = "04FF1B4B0306172415070D506C656173652072656D6F7665070463617264"
/**
 * Longer sample in the same hex form. Any decoder has to reject or handle an odd number of
 * characters, because a single leftover hex digit cannot make a whole byte.
 */
const val test_data="09014007182A202A204D65726368616E742072656365697074202A202A070A2020202020202045564F090100070007000718446174653A20202020202020202032392E30342E32303234071854696D653A202020202020202020202030363A35333A3430071852656365697074204E6F2E2020202020202020203030303607185472616365204E6F2E202020202020202020303030303435070009014007075061796D656E74070B436F6E746163746C657373070A4D415354455243415244090100070007034E6F2E0901030715353431333333303038393630303033362030303031090100071856616C696420756E74696C202020202020202031322F323707185655204E6F2E20202020202020202031303230303330363607184C6963656E73696E67204E6F2E202020202037363530353407185465726D696E616C204944202020202036383037373533300718506F7320696E666F20202020202020303020303735203030071841532D54696D653A2032392E3034202020202030363A353307000718454D56206461746120303030303030383030312F2F31463007113330322F2F2F44353936354142302F38300700090140071841532D50726F632D436F6465203D203030203037352030300710436170742E2D5265662E3D2030303333070D41494435393A2034343036363009010007000718416D6F756E742045555220202020202020202020312C303007000700090150070F5A61686C756E67206572666F6C677409010007000901500708417070726F76656409010007000901400713506C65617365206B6565702072656365697074090100070007000700070007000700070007000901F0"
/**
 * Same hex form again. Splitting with chunked(2) and parsing each pair with toInt(16) gives values
 * from 0 to 255. Each value then needs toByte() to fit Kotlin's signed Byte range of -128 to 127;
 * for example, the pair FF gives 255, which becomes -1.
 */
const val test_o40f="040FFF44012700040000000001004909780B0000450C0653400D0429296807753022F0F854133300896000361700018700063B373635303534000019600E27128A068BF0F84575726F436172642A3130323030333036362020202020203CF0F7F15A61686C756E67206572666F6C67742F41532D50726F632D436F6465203D203030203037352030300A436170742E2D5265662E3D20303033330A41494435393A203434303636308800000606819A611A6018420A4D415354455243415244440A4D4153544552434152444504221000004620303030303030383030312F2F3146303330322F2F2F44353936354142302F38304720303030303030383030312F2F3146303330322F2F2F44353936354142302F38302F1E1F1201021F7F04000000011F1101011F1001001F7C030653401F7D0204291F09115413330089600036D2712201197333010F"
/**
 * Last sample, in the same uppercase-only hex form as the others. Comparing it with hex text built
 * elsewhere has to ignore case or normalize both sides first, because a lowercase rendering of the
 * same bytes would not be equal as a string.
 */
const val test_z="07000700090140070A2020202020202045564F090100070007000718446174756D3A202020202020202033302E30342E3230323407185568727A6569743A2020202030313A33393A3437205568720700090140070D4B617373656E7363686E697474090100070007185465726D696E616C2D494420202020203638303737353330071842656C65672D4E722E2020202030303130202D20303030390700071857846872756E672020202020202020202020202020455552070007184B6172746520202020416E7A61686C202020202020455552070007186769726F636172642020202030202020202020302C30302007184D6173746572632E2020202030202020202020302C303020071856697361202020202020202030202020202020302C30302007184D61657374726F202020202030202020202020302C303020071856504159202020202020202030202020202020302C30302007182D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D0718476573616D7420202020202030202020202020302C303020070007000901400708436173686261636B090100070007184B6172746520202020416E7A61686C202020202020455552070007000700090140071344657461696C6B617373656E7363686E697474090100070007184B617274652020202042656C65672020202042657472616707000701200700090140070D4B617373656E7363686E697474070B6572666F6C677265696368090100070007000700070007000901F0"
