package net.gardelor.protocol;

/**<HEAD INFO='NumberTranslate'> An English number translation library. This can handle
 *any long that it can convert from into a string.
 *It converts it into the short commonly used form, so numbers over
 *999 999 999 999 999 999 will not be converted correctly.
 *</HEAD>
 */
public class NumberTranslate
{
    public static final String PROGRAM_NAME="Number";
    public static final String VERSION_NUMBER="2.1";
    public static final String DATE_CREATED="March 2001";
    public static final String DATE_UPDATED="13 April 2001";
    public static final String AUTHOR="Jane Example";

    ////////////////////////////////////////////////////////////////////
    //longTranslation(long number)
    //converts a long into an english number
    ////////////////////////////////////////////////////////////////////
    public static String longTranslation(long longNum)
    {

    	// If the long is zero, return right now!
    	if (longNum==0)
    		return ("zero");
	
        //They store what we have so far
        String longTransCurrent=(longNum<0)?"minus ":"";

        //this stores the number specific part of the number eg trillion, thousand
        String largeNumberTrans="";

        //this holds the groups of three digits of the number
        int[] numberParts = new int[6];

        //Split up the input number into groups of three digits, each without the sign
        for (int i=5; i>=0; i--)
        {
        	numberParts[i]=Integer.parseInt(Math.abs(longNum%1000)+"");
        	longNum/=1000;
        }

        for (int i=0; i<=5; i++)
        {
            switch (i)
            {
                //NOTE: Does the number require "and"?
                //Number is above 1 million - start with the clever thing.
                case 0:
                {
                    //Initialise the quadrillion
                    largeNumberTrans=" quadrillion";

                    if (numberParts[1]==0&&numberParts[2]==0 && numberParts[3]==0&& numberParts[4]==0&&
                            numberParts[5]!=0&& numberParts[5]/100==0)	largeNumberTrans=largeNumberTrans+" and ";
                    else if (numberParts[1]!=0||numberParts[2]!=0||numberParts[3]!=0||numberParts[4]!=0||numberParts[5]!=0) largeNumberTrans=largeNumberTrans+", ";
                }break;

                //Number is above 1 million - start with the clever thing.
                case 1:
                {
                    //Initialise the trillion
                    largeNumberTrans=" trillion";

                    if (numberParts[2]==0 && numberParts[3]==0&& numberParts[4]==0&&
                            numberParts[5]!=0&& numberParts[5]/100==0)	largeNumberTrans=largeNumberTrans+" and ";
                    else if (numberParts[2]!=0||numberParts[3]!=0||numberParts[4]!=0||numberParts[5]!=0) largeNumberTrans=largeNumberTrans+", ";
                }break;

                //Number is above 1 million - start with the clever thing.
                case 2:
                {
                    //Initialise the billion
                    largeNumberTrans=" billion";

                    if (numberParts[3]==0&& numberParts[4]==0&&
                            numberParts[5]!=0&& numberParts[5]/100==0)	largeNumberTrans=largeNumberTrans+" and ";
                    else if (numberParts[3]!=0||numberParts[4]!=0||numberParts[5]!=0) largeNumberTrans=largeNumberTrans+", ";

                }break;

                //Number is above 1 million - start with the clever thing.
                case 3:
                {
                    //Initialise the million
                    largeNumberTrans=" million";

                    if (numberParts[4]==0&&
                            numberParts[5]!=0&& numberParts[5]/100==0)	largeNumberTrans=largeNumberTrans+" and ";
                    else if (numberParts[4]!=0||numberParts[5]!=0) largeNumberTrans=largeNumberTrans+", ";

                }break;

                //Number is above 1 thousand - start with the clever thing.
                case 4:
                {
                    //NOTES The pseudo and - Necessary to know if we need an and!
                    largeNumberTrans=" thousand";
                    //Initialise the thousand
                    //The and is necessary if we need it
                    if (numberParts[5]!=0&& numberParts[5]/100 ==0) largeNumberTrans=largeNumberTrans+" and ";

                    //If no "and" is required but there is still a number on the left..
                    else if (numberParts[5]!=0) largeNumberTrans+=", ";
                }break;
				
                //We finish with an empty string
                case 5:
                {
                    largeNumberTrans="";
                }break;
            }
            //Add the translation if there is a non - zero number to translate
            if (numberParts[i]!=0) longTransCurrent+=(tripleTranslation(numberParts[i]) + largeNumberTrans);
        }
            //Return what we have so far. We don't need an "and" here
        return longTransCurrent;

    }
    //--------------------------LONG TRANSLATION----------------------------//
    //--------------------------TRIPLE TRANSLATION--------------------------//
    ////////////////////////////////////////////////////////////////////
    //tripleTranslation(int tripleNum)
    //converts a triple int into an english number
    ////////////////////////////////////////////////////////////////////
    public static String tripleTranslation (int tripleNum)
    {
        //return this
        String tripleTransCurrent="";

        //Add the hundreds
        if (tripleNum>99)
        {
            tripleTransCurrent = singleTranslation(tripleNum/100);
            tripleTransCurrent += " hundred";

            //The pseudo and
            if ((tripleNum%100)!=0)
                tripleTransCurrent += " and ";
        }

        //Now the tens
        switch ((tripleNum%100)/10)
        {
            case 0:
            {
                tripleTransCurrent += singleTranslation(tripleNum%10);
            }break;

            case 1:
            {
                switch (tripleNum%100)
                {
                    case 10:
                    {
                        tripleTransCurrent += "ten";
                    }break;

                    case 11:
                    {
                        tripleTransCurrent += "eleven";
                    }break;

                    case 12:
                    {
                        tripleTransCurrent += "twelve";
                    }break;

                    case 13:
                    {
                        tripleTransCurrent += "thirteen";
                    }break;

                    case 14:
                    {
                        tripleTransCurrent += "fourteen";
                    }break;

                    case 15:
                    {
                        tripleTransCurrent += "fifteen";
                    }break;

                    case 16:
                    {
                        tripleTransCurrent += "sixteen";
                    }break;

                    case 17:
                    {
                        tripleTransCurrent += "seventeen";
                    }break;

                    case 18:
                    {
                        tripleTransCurrent += "eighteen";
                    }break;

                    case 19:
                    {
                        tripleTransCurrent += "nineteen";
                    }break;
                }
            }break;

            default:
            {
                switch ((tripleNum%100)/10)
                {
                    case 2:
                    {
                        tripleTransCurrent += "twenty";
                    }break;

                    case 3:
                    {
                        tripleTransCurrent += "thirty";
                    }break;

                    case 4:
                    {
                        tripleTransCurrent += "forty";

                    }break;

                    case 5:
                    {
                        tripleTransCurrent += "fifty";
                    }break;

                    case 6:
                    {
                        tripleTransCurrent += "sixty";
                    }break;

                    case 7:
                    {
                        tripleTransCurrent += "seventy";
                    }break;

                    case 8:
                    {
                        tripleTransCurrent += "eighty";
                    }break;

                    case 9:
                    {
                        tripleTransCurrent += "ninety";
                    }break;
                }
                //ONES
                if ((tripleNum%10)!=0)
                {
                    tripleTransCurrent = tripleTransCurrent + "-" + singleTranslation(tripleNum%10);
                }
            }
        }
        return tripleTransCurrent;
    }
    //--------------------------TRIPLE TRANSLATION--------------------------//
    //--------------------------SINGLE TRANSLATION--------------------------//
    public static String singleTranslation(int singleNum)
    {
        String singleTransCurrent="";

        switch (singleNum)
        {
            case 1: {singleTransCurrent = "one";}break;
            case 2: {singleTransCurrent = "two";}break;
            case 3: {singleTransCurrent = "three";}break;

            case 4: {singleTransCurrent = "four";}break;
            case 5: {singleTransCurrent = "five";}break;
            case 6: {singleTransCurrent = "six";}break;

            case 7: {singleTransCurrent = "seven";}break;
            case 8: {singleTransCurrent = "eight";}break;

            case 9: {singleTransCurrent = "nine";}break;
        }
        return singleTransCurrent;
    }

    //--------------------------SINGLE TRANSLATION--------------------------//
}
