/*
 * Carries a resume chat payload, all as strings: a person's name, head picture, job title, salary
 * text, work years, education degree and gender, plus the inherited url and id. The parser creates
 * it empty and supplies the data object, which parseData reads key by key. packData writes the
 * same seven keys, so the KEY_ constants are the contract between sender and receiver.
 */
package com.netease.nim.uikit.main.extension;

import com.alibaba.fastjson.JSONObject;

public class ResumeChatAttachment extends CustomAttachment {
    private static final String KEY_USERNAME = "name";
    private static final String KEY_USERHEAD = "head_pic";
    private static final String KEY_WORK = "job_title";
    private static final String KEY_SALARY = "salary_str";
    private static final String KEY_WORKYEARS = "work_years";
    private static final String KEY_EDUCATION = "edu_degree";
    private static final String KEY_SEX = "gender";

    private String name;
    private String head_pic;
    private String job_title;
    private String salary_str;
    private String work_years;
    private String edu_degree;
    private String gender;

    public ResumeChatAttachment() {
        super(CustomAttachmentType.Resume);
    }

    /**
     * Takes nine string arguments in a fixed order, with url and id last. Because all nine share
     * one type, swapping two still compiles and only shows up as wrong fields on the receiving
     * side.
     */
    public ResumeChatAttachment(String name, String head_pic, String job_title, String salary_str,String work_years,String edu_degree,String gender,String url,String id) {
        super(CustomAttachmentType.Resume);
        this.name = name;
        this.head_pic = head_pic;
        this.job_title = job_title;
        this.salary_str = salary_str;
        this.work_years = work_years;
        this.edu_degree = edu_degree;
        this.gender = gender;
        this.url = url;
        this.id = id;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Reads in a different order from the declarations, but each assignment stands alone. A
        // missing key sets that field to null, and a numeric value such as work_years 3 becomes
        // the string "3".
        name = data.getString(KEY_USERNAME);
        head_pic = data.getString(KEY_USERHEAD);
        salary_str = data.getString(KEY_SALARY);
        work_years = data.getString(KEY_WORKYEARS);
        edu_degree = data.getString(KEY_EDUCATION);
        gender = data.getString(KEY_SEX);
        job_title = data.getString(KEY_WORK);
    }

    @Override
    protected JSONObject packData() {
        // Builds a fresh object on each call, so changes a caller makes to the returned JSONObject
        // never reach this attachment's fields.
        JSONObject data = new JSONObject();
        data.put(KEY_USERNAME, name);
        data.put(KEY_USERHEAD, head_pic);
        data.put(KEY_SALARY, salary_str);
        data.put(KEY_WORKYEARS, work_years);
        data.put(KEY_EDUCATION, edu_degree);
        data.put(KEY_SEX, gender);
        data.put(KEY_WORK, job_title);
        return data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getSalary_str() {
        return salary_str;
    }

    public void setSalary_str(String salary_str) {
        this.salary_str = salary_str;
    }

    public String getWork_years() {
        return work_years;
    }

    public void setWork_years(String work_years) {
        this.work_years = work_years;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEdu_degree() {
        return edu_degree;
    }

    public void setEdu_degree(String edu_degree) {
        this.edu_degree = edu_degree;
    }
}
