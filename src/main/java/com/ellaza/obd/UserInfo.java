/*
 * Holds one user's profile, points and level data, and clears a stored login token in the user
 * database. The public constructors first let native code fill every field through
 * nativeSetDefault, then the 14-argument one overwrites the editable profile fields. The
 * package-private 22-argument constructor instead sets all fields directly, with no native call.
 * Only the editable fields have setters, so account, photo URL, level description, scores, points,
 * level, consecutive days and the official flag change only through construction. clearToken works
 * on the database alone and touches no instance.
 */
package com.ellaza.obd;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class UserInfo {
    
    private String mName;
    private String mNickName;
    private String mAccount;
    private String mPhotoUrl;
    private String mConstellation;
    private String mSignature;
    private String mJob;
    private String mCompany;
    private String mHobbies;
    private String mResorts;
    private String mPhone;
    private String mEmail;
    private String mCity;
    private String mBirth;
    private String mLevelDesc;
    private char mSex;
    private int mVisible;
    private int mTotalScores;
    private int mRemainPoints;
    private int mLevel;
    private int mConsecutiveDays;
    private boolean mOfficial;
    
    public String getName()                     { return mName;             }
    public String getNickName()                 { return mNickName;         }
    public String getAccount()                  { return mAccount;          }
    public String getPhotoUrl()                 { return mPhotoUrl;          }    
    public String getConstellation()            { return mConstellation;    }
    public String getSignature()                { return mSignature;        }
    public String getJob()                      { return mJob;              }
    public String getCompany()                  { return mCompany;          }
    public String getHobbies()                  { return mHobbies;          }
    public String getResorts()                  { return mResorts;          }
    public String getPhone()                    { return mPhone;            }
    public String getEmail()                    { return mEmail;            }
    public String getCity()                     { return mCity;             }
    public String getBirth()                    { return mBirth;            }
    public String getLevelDesc()                { return mLevelDesc;        }
    public char getSex()                        { return mSex;              }
    public int getVisible()                     { return mVisible;          }
    public int getTotalScores()                 { return mTotalScores;      }
    public int getRemainPoints()                { return mRemainPoints;     }
    public int getLevel()                       { return mLevel;            }
    public int getConsecutiveDays()             { return mConsecutiveDays;  }
    public boolean isOfficial()                 { return mOfficial;         }
    
    public void setName(String name)                      { mName = name;                     }
    public void setNickName(String nickName)              { mNickName = nickName;             }
    public void setConstellation(String constellation)    { mConstellation = constellation;   }
    public void setSignature(String signature)            { mSignature = signature;           }
    public void setJob(String job)                        { mJob = job;                       }
    public void setCompany(String company)                { mCompany = company;               }
    public void setHobbies(String hobbies)                { mHobbies = hobbies;               }
    public void setResorts(String resorts)                { mResorts = resorts;               }
    public void setPhone(String phone)                    { mPhone = phone;                   }
    public void setEmail(String email)                    { mEmail = email;                   }
    public void setCity(String city)                      { mCity = city;                     }
    public void setBirth(String birth)                    { mBirth = birth;                   }
    public void setSex(char sex)                          { mSex = sex;                       }
    public void setVisible(int visible)                   { mVisible = visible;               }
    
    public UserInfo() {
        // Native code supplies the starting value of every field, including the ones with no
        // setter.
        nativeSetDefault(this);
    }
    
    public UserInfo(String name, String nickName, String constellation,
            String signature, String job, String company, String hobbies,
            String resorts, String phone, String email, String city,
            String birth, char sex, int visible) {
        // Runs before the assignments below so that the 14 passed values replace the native
        // defaults while the other eight fields keep them. Reversing the order would discard the
        // arguments.
        nativeSetDefault(this);
                
        mName = name;
        mNickName = nickName;
        mConstellation = constellation;
        mSignature = signature;
        mJob = job;
        mCompany = company;
        mHobbies = hobbies;
        mResorts = resorts;
        mPhone = phone;
        mEmail = email;
        mCity = city;
        mBirth = birth;
        mSex = sex;
        mVisible = visible;
    }
    
    UserInfo(String name, String nickName, String account, String photoUrl, String constellation,
            String signature, String job, String company, String hobbies,
            String resorts, String phone, String email, String city,
            String birth, String levelDesc,
            char sex, int visible, int totalScores, int remainPoints, int level,
            int consecutiveDays, boolean official) {
        // Unlike the public constructors, this one skips nativeSetDefault, so every field comes
        // from the arguments, null strings included.
        setDefault(name, nickName, account, photoUrl, constellation, signature,
                job, company, hobbies, resorts, phone, email, city, birth, levelDesc,
                sex, visible,
                totalScores, remainPoints, level, consecutiveDays, official);
    }
    
    /**
     * Assigns all 22 fields in one step without checks, so any null or out-of-range value is
     * stored as given.
     */
    private void setDefault(String name, String nickName, String account, String photoUrl,
            String constellation, String signature, String job, String company,
            String hobbies, String resorts, String phone, String email,
            String city, String birth, String levelDesc, char sex, int visible,
            int totalScores, int remainPoints, int level, int consecutiveDays,
            boolean official) {
        mName           = name;
        mNickName       = nickName;
        mAccount        = account;
        mPhotoUrl       = photoUrl;
        mConstellation  = constellation;
        mSignature      = signature;
        mJob            = job;
        mCompany        = company;
        mHobbies        = hobbies;
        mResorts        = resorts;
        mPhone          = phone;
        mEmail          = email;
        mCity           = city;
        mBirth          = birth;
        mLevelDesc      = levelDesc;
        mSex            = sex;
        mVisible        = visible;
        mTotalScores    = totalScores;
        mRemainPoints   = remainPoints;
        mLevel          = level;
        mConsecutiveDays = consecutiveDays;  
        mOfficial       = official;    
    }

    @Override
    public String toString() {
        // Renders every field as name=value pairs. StringBuilder appends a null string as the text
        // null, and mSex is appended as a character.
        StringBuilder builder = new StringBuilder();
        builder.append("UserInfo [mName=");
        builder.append(mName);
        builder.append(", mNickName=");
        builder.append(mNickName);
        builder.append(", mAccount=");
        builder.append(mAccount);
        builder.append(", mPhotoUrl=");
        builder.append(mPhotoUrl);
        builder.append(", mConstellation=");
        builder.append(mConstellation);
        builder.append(", mSignature=");
        builder.append(mSignature);
        builder.append(", mJob=");
        builder.append(mJob);
        builder.append(", mCompany=");
        builder.append(mCompany);
        builder.append(", mHobbies=");
        builder.append(mHobbies);
        builder.append(", mResorts=");
        builder.append(mResorts);
        builder.append(", mPhone=");
        builder.append(mPhone);
        builder.append(", mEmail=");
        builder.append(mEmail);
        builder.append(", mCity=");
        builder.append(mCity);
        builder.append(", mBirth=");
        builder.append(mBirth);
        builder.append(", mLevelDesc=");
        builder.append(mLevelDesc);
        builder.append(", mSex=");
        builder.append(mSex);
        builder.append(", mVisible=");
        builder.append(mVisible);
        builder.append(", mTotalScores=");
        builder.append(mTotalScores);
        builder.append(", mRemainPoints=");
        builder.append(mRemainPoints);
        builder.append(", mLevel=");
        builder.append(mLevel);
        builder.append(", mConsecutiveDays=");
        builder.append(mConsecutiveDays);
        builder.append(", mOfficial=");
        builder.append(mOfficial);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Implemented in native code, so its library must be loaded before either public constructor
     * runs, or the call fails with UnsatisfiedLinkError.
     */
    private static native void nativeSetDefault(UserInfo user);
    
    static boolean clearToken(String account, String token) {
        // Uses the shared user database from the Manager singleton, and the update is applied at
        // once without an explicit transaction.
        SQLiteDatabase db = Manager.getInstance().getUserDb();
        
        ContentValues values = new ContentValues();
        // Only the token column is written, set to SQL NULL; all other columns of the matched rows
        // stay unchanged.
        values.putNull("token");
        
        int ret = 0;
        
        // With a non-empty token, only a row whose stored token equals it is cleared, so a caller
        // holding an old token leaves a newer one in place. A null or empty token clears the token
        // of every row with that userId.
        if (token != null && !token.isEmpty()) {
            ret = db.update("UserInfo", values,
                "userId=? and token=?",
                new String[] { account, token });
        } else {
            ret = db.update("UserInfo", values,
                "userId=?",
                new String[] { account });
        }
        
        // Success means exactly one row changed. No match gives 0 and false, and two rows sharing
        // the userId give 2 and also false, even though both tokens were cleared.
        return ret == 1;
    }
}
